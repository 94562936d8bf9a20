package com.zentetec.on;

/** Base of the older screens opened from the top index bar (stock quote, login); the banner comes from cBasicEnumLayer. */
public class cTopIndxActivity extends cBasicEnumLayer {
}
