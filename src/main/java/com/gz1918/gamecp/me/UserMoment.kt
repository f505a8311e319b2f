/*
 * Holds one moment and its author's user_info as an immutable data class, except if_like and
 * likes, which can be changed in place.
 */
package com.gz1918.gamecp.me

data class UserMoment(val _id : String, val check : Int, val recommend_time : Long, val comments : Int,
                      val content : String,val create_time : Int,val friend_liked_status_rel : Int,val hot_num : Int,
                      var if_like : Boolean,val img : List<String>,var likes : Int, val top : Int,val topic : List<String>,
                      val user_info : UserInfo, val video : Video, val ratio : List<Int>?)
