/*
 * Checks start-up: without a stored login the launch ends with the phone login entry visible,
 * while a stored login leads on to the home page and its navigation view.
 */
package com.gz1918.gamecp

import android.view.View
import com.gz1918.gamecp.home_page.HomePageActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class StartUpTest : AppTest() {

    @Test
    fun withoutTokenTheLoadingScreenShowsTheLoginEntries() {
        val loading = launch()
        waitUntil("the login entries") {
            // Checks wait until the loading container stops being visible.
            loading.findViewById<View>(R.id.loading_container).visibility != View.VISIBLE
        }
        val texts = visibleTexts(loading)
        assertTrue(texts.toString(), texts.isNotEmpty())
        assertEquals(View.VISIBLE, loading.findViewById<View>(R.id.phone_login).visibility)
    }

    @Test
    fun aStoredTokenOpensTheHomePage() {
        // Runs before launch(), so the login exists when the launcher starts.
        storedLogin()
        launch()
        val home = follow(HomePageActivity::class.java)
        waitUntil("the four tabs") { home.findViewById<View>(R.id.navigation) != null }
    }
}
