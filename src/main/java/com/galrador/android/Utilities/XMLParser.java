package com.galrador.android.Utilities;

/**
 * Declared as a field type by the screens; nothing makes or calls one.
 */
public class XMLParser {
}
