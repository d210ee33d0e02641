package com.ixtavio.mobad.cmn.action.click;

/**
 * The area of a video widget that a click hit; the widget listener passes it on and logs it.
 */
public class AdClickArea {
}
