/*
 * Adapts AppModule.provideApplication to a Factory so DaggerAppComponent can wrap it in
 * DoubleCheck; each get asks the module again and turns a null App into a NullPointerException.
 */
package com.lorvivio.havellssmart.injector.modules;

import com.lorvivio.havellssmart.App;

import dagger.internal.Factory;

public final class AppModule_ProvideApplicationFactory implements Factory<App> {
  private final AppModule module;

  public AppModule_ProvideApplicationFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public App get() {
    App provided = module.provideApplication();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<App> create(AppModule module) {
    return new AppModule_ProvideApplicationFactory(module);
  }
}
