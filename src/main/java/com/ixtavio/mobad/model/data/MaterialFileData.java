package com.ixtavio.mobad.model.data;

/**
 * One material file (the video) of an ad item; the widget listener passes it on and logs it.
 */
public class MaterialFileData {
}
