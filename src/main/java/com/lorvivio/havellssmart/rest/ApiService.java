/*
 * Declares the backend's HTTP API as a Retrofit interface, so calling code never builds requests
 * itself. Every method sends its request object as a JSON body in a POST to a path relative to
 * RestURL.BASE_API. Each method returns a Call that the caller must execute or enqueue before
 * anything is sent. RestClient.getClient supplies the implementation through Retrofit.create, and
 * its Gson converter turns request and response objects to and from JSON.
 */
package com.lorvivio.havellssmart.rest;

import com.lorvivio.havellssmart.pojo.AddUserRequest;
import com.lorvivio.havellssmart.pojo.AddUserResponse;
import com.lorvivio.havellssmart.pojo.ChangeMasterRequest;
import com.lorvivio.havellssmart.pojo.ChangeMasterResponse;
import com.lorvivio.havellssmart.pojo.CreateAccountRequest;
import com.lorvivio.havellssmart.pojo.CreateAccountResponse;
import com.lorvivio.havellssmart.pojo.GetConfigRequest;
import com.lorvivio.havellssmart.pojo.GetConfigResponse;
import com.lorvivio.havellssmart.pojo.GetPrivilegeRequest;
import com.lorvivio.havellssmart.pojo.GetPrivilegeResponse;
import com.lorvivio.havellssmart.pojo.GetUsersRequest;
import com.lorvivio.havellssmart.pojo.GetUsersResponse;
import com.lorvivio.havellssmart.pojo.LoginRequest;
import com.lorvivio.havellssmart.pojo.LoginResponse;
import com.lorvivio.havellssmart.pojo.LogoutRequest;
import com.lorvivio.havellssmart.pojo.LogoutResponse;
import com.lorvivio.havellssmart.pojo.RemoveAccountRequest;
import com.lorvivio.havellssmart.pojo.RemoveAccountResponse;
import com.lorvivio.havellssmart.pojo.RemoveUserRequest;
import com.lorvivio.havellssmart.pojo.RemoveUserResponse;
import com.lorvivio.havellssmart.pojo.SaveConfigRequest;
import com.lorvivio.havellssmart.pojo.SaveConfigResponse;
import com.lorvivio.havellssmart.pojo.UpdateUserRequest;
import com.lorvivio.havellssmart.pojo.UpdateUserResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ApiService {
    @POST("login")
    Call<LoginResponse> onLogin(@Body LoginRequest loginRequest);

    /**
     * The path is matched literally against the server, so "registeration" must keep this exact
     * spelling.
     */
    @POST("registeration")
    Call<CreateAccountResponse> onCreateAccount(@Body CreateAccountRequest createAccountRequest);

    /**
     * Forgot-password reuses the account-creation request and response types, so any change to
     * those classes also changes this call's JSON.
     */
    @POST("fgp")
    Call<CreateAccountResponse> onForgotPassword(@Body CreateAccountRequest createAccountRequest);

    @POST("logout")
    Call<LogoutResponse> onLogout(@Body LogoutRequest logoutRequest);

    /**
     * Sends to "removeUser", a different path and type pair from onRemoveAccount, which posts to
     * "deleteuser".
     */
    @POST("removeUser")
    Call<RemoveUserResponse> onRemoveUser(@Body RemoveUserRequest removeUserRequest);

    @POST("changeMaster")
    Call<ChangeMasterResponse> onChangeMaster(@Body ChangeMasterRequest changeMasterRequest);

    @POST("getusers")
    Call<GetUsersResponse> onGetUsers(@Body GetUsersRequest getUsersRequest);

    @POST("deleteuser")
    Call<RemoveAccountResponse> onRemoveAccount(@Body RemoveAccountRequest removeAccountRequest);

    @POST("saveConfig")
    Call<SaveConfigResponse> onSaveConfig(@Body SaveConfigRequest saveConfigRequest);

    @POST("getConfig")
    Call<GetConfigResponse> onGetConfig(@Body GetConfigRequest getConfigRequest);

    @POST("adduser")
    Call<AddUserResponse> onAddUser(@Body AddUserRequest addUserRequest);

    @POST("updateuser")
    Call<UpdateUserResponse> onUpdateUser(@Body UpdateUserRequest updateUserRequest);


    /**
     * Leading words in a path would be appended after the trailing "/" of the base URL, so paths
     * stay relative with no leading slash.
     */
    @POST("getPrivilege")
    Call<GetPrivilegeResponse> onGetPrivilege(@Body GetPrivilegeRequest getPrivilegeRequest);


}
