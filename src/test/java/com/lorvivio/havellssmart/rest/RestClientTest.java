package com.lorvivio.havellssmart.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.lorvivio.havellssmart.pojo.CreateAccountRequest;
import com.lorvivio.havellssmart.pojo.LoginRequest;
import com.lorvivio.havellssmart.pojo.LoginResponse;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The pinned client reaches the stand-in account server: an account is created, signs in, and a wrong password is refused. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RestClientTest {

    @Test
    public void createAccountThenLogin() throws Exception {
        AccountServer.start();
        ApiService api = RestClient.getClient(RuntimeEnvironment.getApplication());
        String email = "ann" + System.nanoTime() + "@example.com";

        assertEquals("true", api.onCreateAccount(new CreateAccountRequest("Ann", email, "secret")).execute().body().getValid());

        LoginResponse in = api.onLogin(new LoginRequest(email, "secret")).execute().body();
        assertEquals("true", in.getValid());
        assertNotNull(in.getToken());
        assertEquals("Ann", in.getUsername());
        assertEquals("true", in.getIsMaster());

        LoginResponse refused = api.onLogin(new LoginRequest(email, "wrong")).execute().body();
        assertEquals("false", refused.getValid());
        assertNull(refused.getToken());
    }
}
