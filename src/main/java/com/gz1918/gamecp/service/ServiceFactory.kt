/*
 * Holds one shared instance of each app service, built by initialize after the Room database is
 * set up. Reading a lateinit service before initialize throws
 * UninitializedPropertyAccessException.
 */
package com.gz1918.gamecp.service

import android.app.Application
import android.content.Context

import com.gz1918.gamecp.common.AppRoomDatabase
import com.gz1918.gamecp.service.account.AccountService
import com.gz1918.gamecp.service.album.AlbumService
import com.gz1918.gamecp.service.app_config.ConfigService
import com.gz1918.gamecp.service.file.UploaderService
import com.gz1918.gamecp.service.product.OrderService
import com.gz1918.gamecp.service.user.UserService

object ServiceFactory {
  lateinit var accountService: AccountService
  lateinit var userService: UserService
  lateinit var uploaderService: UploaderService
  lateinit var configService: ConfigService
  lateinit var orderService: OrderService

  fun initialize(application: Application) {
    // A second call to initialize replaces every service with a new instance.
    AppRoomDatabase.initInstance(application)
    accountService = AccountService()
    userService = UserService()
    uploaderService = UploaderService(application)
    configService = ConfigService()
    orderService = OrderService()
  }

  /**
   * Unlike the other services, a new AlbumService is made on each call.
   */
  fun getAlbumService(context: Context): AlbumService {
    return AlbumService(context)
  }
}
