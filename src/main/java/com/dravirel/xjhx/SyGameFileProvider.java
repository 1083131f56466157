/*
 * Empty FileProvider subclass; all behavior comes from the AndroidX base class.
 */
package com.dravirel.xjhx;

import androidx.core.content.FileProvider;

public class SyGameFileProvider extends FileProvider {

}
