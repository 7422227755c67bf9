package com.zenrofen.carrental

import com.zenrofen.carrental.fragment.DiscoverFragment
import com.zenrofen.carrental.fragment.HomeFragment
import com.zenrofen.carrental.fragment.MeFragment
import com.zenrofen.carrental.fragment.ServiceFragment
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun launcherOpensMainScreenWithFourTabs() {
        val main = TestApp.launch()
        assertTrue(TestApp.tab(main, R.id.tab_home) is HomeFragment)
        assertTrue(TestApp.tab(main, R.id.tab_service) is ServiceFragment)
        assertTrue(TestApp.tab(main, R.id.tab_discover) is DiscoverFragment)
        assertTrue(TestApp.tab(main, R.id.tab_me) is MeFragment)
    }
}
