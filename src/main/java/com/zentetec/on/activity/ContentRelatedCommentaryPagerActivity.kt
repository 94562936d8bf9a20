/*
 * Reuses the commentary pager unchanged under a separate activity class.
 */
package com.zentetec.on.activity

class ContentRelatedCommentaryPagerActivity:ContentCommentaryPagerActivity(){

}
