/*
 * Declares the empty public class dialog, which has no fields or methods.
 */
package com.telrilio.jiancai.activity;

public class dialog
{
}
