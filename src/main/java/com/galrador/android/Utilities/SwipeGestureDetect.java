/*
 * Declares an empty class with no fields, methods or behaviour.
 */
package com.galrador.android.Utilities;

public class SwipeGestureDetect
{
}
