/*
 * Holds the grade and tag labels for one game name, and maps server grade numbers to labels.
 */
package com.gz1918.gamecp.service.app_config

import com.google.gson.annotations.SerializedName

data class GameTagConfig(
    val name: String,
    @SerializedName("game_grade")
    val gameGrade: List<String>,
    val tags: List<String>
) {
    /**
     * Example: 1 gives gameGrade[0]; 0, a negative number or one past the list size gives null.
     */
    fun getGameGradeText(indexFromServer: Int): String? {
        //服务器返回的分级从1开始
        return if(indexFromServer > 0 && gameGrade.size > indexFromServer - 1) gameGrade[indexFromServer - 1] else null
    }
}
