/*
 * Parses a VAST XML string into a VastAd. The constructor turns the string into a UTF-8 byte
 * stream. parseVast builds a DOM from it, looks up each tag across the whole document, and hands
 * matching nodes to the parse helpers. Those helpers read attributes and text and push them into
 * the caller's VastAd through its add and set methods. Tags expected once are read only when
 * exactly one is present, while repeatable tags are read in document order. parseVast consumes and
 * then closes the stream, so one instance serves one parseVast call.
 */
package pelvarix

import java.io.ByteArrayInputStream
import java.io.IOException
import java.io.InputStream
import java.io.UnsupportedEncodingException
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.parsers.ParserConfigurationException
import org.w3c.dom.NamedNodeMap
import org.w3c.dom.Node
import org.w3c.dom.NodeList
import org.xml.sax.SAXException

class VastUtility(vastStr: String) {

    /**
     * Null only when UTF-8 encoding fails in init; parseVast reads this stream and closes it in
     * its finally block.
     */
    var inputStream: InputStream?

    init {
        inputStream = try {
            log.debug("VastUtility", "vastStr : $vastStr")
            ByteArrayInputStream(vastStr.toByteArray(charset("UTF-8")))
        } catch (e: UnsupportedEncodingException) {
            // Falling back to null means parseVast later hands a null stream to the document
            // builder.
            null
        }
    }

    fun trimText(node: Node?): String {
        if (node != null) {
            // Trims characters up to and including space from both ends, so newlines and tabs from
            // pretty-printed XML vanish; a null node gives an empty string.
            return node.textContent.trim { it <= ' ' }
        }
        return ""
    }

    /**
     * Each Tracking node becomes one tracking event, with its trimmed text as the URL and its
     * event and offset attributes as trimmed strings. An absent attribute is passed as null, so
     * addTrackingEvent must accept nulls.
     */
    fun parseTrackings(nList: NodeList, vast: VastAd) {
        log.info("VastUtility", "tracking.length : ${nList.length}")
        val nNodeLen = nList.length
        for (j in 0 until nNodeLen) {
            val node = nList.item(j)
            val url = node.textContent?.trim { it <= ' ' }
            val attributes = node.attributes
            var event: String? = null
            val eventNode = attributes.getNamedItem(VastAd.TrackingEvent.eventAttr)
            if (eventNode != null) {
                event = attributes.getNamedItem(VastAd.TrackingEvent.eventAttr).nodeValue?.trim { it <= ' ' }
            }
            var offset: String? = null
            if (attributes.getNamedItem(VastAd.TrackingEvent.offsetAttr) != null) {
                offset = attributes.getNamedItem(VastAd.TrackingEvent.offsetAttr).nodeValue?.trim { it <= ' ' }
            }
            vast.addTrackingEvent(event, offset, url)
        }
    }

    /**
     * Builds one Verification per node, reading the vendor key attribute, the parameters text and
     * the script resources from direct children only, not deeper descendants.
     */
    fun parseVerifications(nList: NodeList, vast: VastAd) {
        val nNodeLen = nList.length

        for (i in 0 until nNodeLen) {
            var vendorKey: String? = null
            var js: String? = null
            val jsResources = mutableListOf<String>()
            val node = nList.item(i)
            val iNode = node.childNodes
            var attributes: NamedNodeMap?
            if (node.hasAttributes()) {
                attributes = node.attributes
                val vendorKeyNode = attributes
                    .getNamedItem(OmidVerificationParams.vendorKey)
                if (vendorKeyNode != null) {
                    vendorKey = attributes.getNamedItem(OmidVerificationParams.vendorKey).nodeValue?.trim { it <= ' ' }
                    log.debug("VastUtility", "vendorKey : $vendorKey")
                }
            }
            for (j in 0 until iNode.length) {
                val innerNode = iNode.item(j)
                if (innerNode.nodeType == Node.ELEMENT_NODE) {
                    if (OmidVerificationParams.verificationParametersKey == innerNode.nodeName) {
                        // This text is not trimmed, and a later matching child overwrites an
                        // earlier one, so the last parameters element wins.
                        js = innerNode.textContent
                    }
                }
                // Only resources whose apiFramework attribute equals omidKey are kept; for
                // example, two resource children where one matches and one names another framework
                // give a one-element list.
                if (OmidVerificationParams.javaScriptResourceKey == innerNode.nodeName && innerNode.hasAttributes()) {
                    attributes = innerNode.attributes
                    var jsNode: Node?
                    if (attributes.getNamedItem(OmidVerificationParams.apiFrameworkKey) != null) {
                        jsNode = attributes.getNamedItem(OmidVerificationParams.apiFrameworkKey)
                        val value = jsNode?.nodeValue
                        if (OmidVerificationParams.omidKey == value) {
                            val jsResource = innerNode.textContent?.trim { it <= ' ' }
                            log.debug("VastUtility", "jsResources : $jsResource")
                            jsResources.add(jsResource!!)
                        }
                    }
                }
            }
            // An entry is added even when nothing matched, leaving a null key, null params and an
            // empty list.
            vast.addVerification(
                Verification(
                    vendorKey = vendorKey,
                    verificationParams = js,
                    verificationResources = jsResources
                )
            )
        }
    }

    /**
     * Each MediaFile node becomes one creative; width and height stay trimmed strings rather than
     * numbers, and any missing attribute is passed as null.
     */
    fun parseMediaFiles(nList: NodeList, vast: VastAd) {
        log.debug("VastUtility", "mediaFile.length : ${nList.length}")
        val nNodeLen = nList.length
        for (i in 0 until nNodeLen) {
            val node = nList.item(i)
            val tagContent = node.textContent?.trim { it <= ' ' }
            val attributes = node.attributes
            var deliveryTypeNode = attributes.getNamedItem("delivery")
            var deliveryType: String? = null
            if (deliveryTypeNode != null) {
                deliveryType = attributes.getNamedItem("delivery").nodeValue?.trim { it <= ' ' }
            }
            var widthNode = attributes.getNamedItem("width")
            var width: String? = null
            if (widthNode != null) {
                width = attributes.getNamedItem("width").nodeValue?.trim { it <= ' ' }
            }
            var heightNode = attributes.getNamedItem("height")
            var height: String? = null
            if (heightNode != null) {
                height = attributes.getNamedItem("height").nodeValue?.trim { it <= ' ' }
            }
            var typeNode = attributes.getNamedItem("apiFramework")
            var type: String? = null
            if (typeNode != null) {
                type = attributes.getNamedItem("apiFramework").nodeValue?.trim { it <= ' ' }
            }
            // The apiFramework value goes last, after the node's text content.
            vast.addCreative(deliveryType, width, height, tagContent, type)
        }
    }

    /**
     * Reads only the VastAd.versionAttr attribute of the given node and passes it to setAdSystem,
     * doing nothing when the attribute is absent.
     */
    fun parseDuration(node: Node, vast: VastAd) {
        val attributes = node.attributes
        var adSystemNode = attributes.getNamedItem(VastAd.versionAttr)
        var adSystem: String? = null
        if (adSystemNode != null) {
            adSystem = attributes.getNamedItem(VastAd.versionAttr).nodeValue?.trim { it <= ' ' }
            vast.setAdSystem(adSystem)
        }
    }

    /**
     * Fills the given VastAd in place and returns it; an IOException can still escape from closing
     * the stream in the finally block.
     */
    @Throws(IOException::class)
    fun parseVast(vast: VastAd): VastAd {

        val builderFactory = DocumentBuilderFactory.newInstance()
        // Keep external entities out of ad responses where the parser allows it
        try {
            // setFeature throws ParserConfigurationException when a feature is unsupported, and
            // the empty catch lets parsing go on with the factory's default entity handling.
            builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false)
            builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false)
        } catch (e: ParserConfigurationException) {
            // feature not supported by this parser
        }
        try {
            val documentBuilder = builderFactory.newDocumentBuilder()
            // The tag lookups below search the whole document, so elements nested at any depth
            // count toward each length check.
            val document = documentBuilder.parse(inputStream)
            var nList = document.getElementsByTagName(VastAd.vastTag)
            // Single-occurrence tags are read only when exactly one exists; for example, a
            // document with two such elements leaves the matching field untouched.
            if (nList != null && nList.length == 1) {
                val node = nList.item(0)
                parseDuration(node, vast)
            }
            nList = document.getElementsByTagName(VastAd.inlineTag)
            if (nList != null && nList.length == 1) {
                // The ad is marked completed only when exactly one inline element is present.
                vast.markCompleted()
            }
            nList = document.getElementsByTagName("MediaFile")
            if (nList != null && nList.length > 0) {
                parseMediaFiles(nList, vast)
            }
            nList = document.getElementsByTagName(VastAd.TrackingEvent.trackingTag)
            if (nList != null && nList.length > 0) {
                parseTrackings(nList, vast)
            }
            nList = document.getElementsByTagName(VastAd.durationTag)
            if (nList != null && nList.length == 1) {
                val duration = trimText(nList.item(0))
                vast.duration = duration
            }
            nList = document.getElementsByTagName(VastAd.vastAdTagUriTag)
            if (nList != null && nList.length == 1) {
                val wrapper = trimText(nList.item(0))
                vast.clickThroughUrl = wrapper
            }
            nList = document.getElementsByTagName(VastAd.errorTag)
            if (nList != null && nList.length == 1) {
                vast.addErrorUrl(trimText(nList.item(0)))
            }
            nList = document.getElementsByTagName(VastAd.impressionTag)
            // Every impression element is collected, in document order.
            if (nList != null && nList.length > 0) {
                val nLen = nList.length
                for (i in 0 until nLen) {
                    vast.addImpressionUrl(trimText(nList.item(i)))
                }
            }
            nList = document.getElementsByTagName(VastAd.clickTrackingTag)
            if (nList != null && nList.length > 0) {
                val nLen = nList.length
                for (i in 0 until nLen) {
                    vast.addErrorTrackingUrl(trimText(nList.item(i)))
                }
            }
            nList = document.getElementsByTagName(VastAd.clickThroughTag)
            if (nList != null && nList.length == 1) {
                val wrapper = trimText(nList.item(0))
                vast.mediaUrl = wrapper
            }
            nList = document.getElementsByTagName(VastAd.verificationTag)
            if (nList != null && nList.length > 0) {
                parseVerifications(nList, vast)
            }
            // Logs a summary of what was collected; creatives may be null, hence the safe call.
            log.debug("VastUtility", "vast.wrapper : ${vast.clickThroughUrl}")
            log.debug("VastUtility", "vast.errors.size : ${vast.errorUrls.size}")
            log.debug("VastUtility", "vast.duration : ${vast.duration}")
            log.debug("VastUtility", "vast.videoClick : ${vast.mediaUrl}")
            log.debug("VastUtility", "vast.impressions.size : ${vast.impressionUrls.size}")
            log.debug("VastUtility", "vast.mediaFiles.size : ${vast.creatives?.size}")
            log.debug("VastUtility", "vast.trackings.size : ${vast.trackingEvents.size}")
            log.debug("VastUtility", "vast.videoTrackings.size : ${vast.errorTrackingUrls.size}")
            log.debug("VastUtility", "vast.verification.size : ${vast.verifications.size}")
            // This extra line is logged only when at least one verification was added.
            if (vast.firstVerification != null) {
                log.debug(
                    "VastUtility",
                    "vast.verification.jsResources.size : ${vast.firstVerification!!.verificationResources?.size}"
                )
            }
        } catch (e: ParserConfigurationException) {
            // An exception with a null message is not logged. The passed VastAd keeps whatever was
            // filled before the failure, but the caller receives a new empty VastAd instead.
            e.message?.let { log.error("VastUtility", it, e) }
            return VastAd()
        } catch (e: SAXException) {
            e.message?.let { log.error("VastUtility", it, e) }
            return VastAd()
        } catch (e: IOException) {
            e.message?.let { log.error("VastUtility", it, e) }
            return VastAd()
        } finally {
            inputStream?.close()
        }
        return vast
    }

    companion object
}
