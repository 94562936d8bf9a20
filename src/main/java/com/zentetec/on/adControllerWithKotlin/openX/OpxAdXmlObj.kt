/*
 * Declares an empty class with no members or behaviour.
 */
package com.zentetec.on.adControllerWithKotlin.openX

class OpxAdXmlObj
