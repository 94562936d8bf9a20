package com.zentetec.on

import org.junit.After
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Base of the app's tests: each runs under Robolectric as one run of the app's process. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    @After
    fun endProcess() = AppRunner.endProcess()
}
