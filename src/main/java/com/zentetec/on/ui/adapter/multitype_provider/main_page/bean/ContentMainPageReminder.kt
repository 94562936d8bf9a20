/*
 * Holds the reminder entries and the maximum count to show for a main-page section.
 */
package com.zentetec.on.ui.adapter.multitype_provider.main_page.bean

import com.zentetec.on.data.gson.ReminderData

import java.util.ArrayList

class ContentMainPageReminder(var dataList: ArrayList<ReminderData>?, val maxNum: Int)
