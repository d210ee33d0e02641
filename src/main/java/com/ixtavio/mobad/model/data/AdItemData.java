package com.ixtavio.mobad.model.data;

/**
 * One ad item that a video widget plays; the widget listener passes it on and logs it.
 */
public class AdItemData {
}
