/*
 * Subclasses FileProvider without changes, giving the app its own provider class name.
 */
package com.alrerel.explorer.manager.utils;

import android.support.v4.content.FileProvider;

public class GenericFileProvider extends FileProvider {}
