/*
 * Game type ids, plus functions that turn an integer area, grade or role into a display label. Any
 * value not below the array size returns the fallback label.
 */
package com.gz1918.gamecp.common

const val WZRY_GAME_TYPE = 1
const val CJZC_GAME_TYPE = 2

/**
 * Index 0 is a blank placeholder, so real areas start at 1, and area 5 or more returns the
 * fallback.
 */
fun wzry_area_desc(area: Int): String {
	val descs = arrayOf(" ", "微信安卓", "微信苹果", "手Q安卓", "手Q苹果")
	if (area < descs.size) {
		return descs[area]
	} else {
		return "未知"
	}
}

/**
 * Unlike the other lookups, index 0 here is a real grade, with no blank slot, so 0 through 7 are
 * all valid.
 */
fun wzry_grade_desc(grade: Int): String {
	val descs = arrayOf("荣耀王者", "最强王者", "至尊星耀", "永恒钻石", "尊贵铂金", "荣耀黄金", "秩序白银", "倔强青铜")
	if (grade < descs.size) {
		return descs[grade]
	} else {
		return "未知"
	}
}

fun wzry_role_desc(role: Int): String {
	val descs = arrayOf(" ", "坦克", "战士", "刺客", "辅助", "法师", "射手")
	if (role < descs.size) {
		return descs[role]
	} else {
		return "未知"
	}
}

fun cjzc_area_desc(area: Int): String {
	val descs = arrayOf(" ", "微信安卓", "微信苹果", "QQ安卓", "QQ苹果")
	if (area < descs.size) {
		return descs[area]
	} else {
		return "未知"
	}
}

/**
 * Index 0 is blank, so real grades run from 1 to 8.
 */
fun cjzc_grade_desc(grade: Int): String {
	val descs = arrayOf(" ", "热血青铜", "不屈白银", "英勇黄金", "坚韧铂金", "不朽星钻", "荣耀皇冠", "超级王牌", "无敌战神")
	if (grade < descs.size) {
		return descs[grade]
	} else {
		return "未知"
	}
}
