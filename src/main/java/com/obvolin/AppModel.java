/*
 * Serializable record of one app entry, filled from JSON and passed between screens as an Intent
 * extra.
 */
package com.obvolin;

import java.io.Serializable;

public class AppModel implements Serializable {
	public String name;
	public String iconUrl;
	public String downUrl;
	public String pkgname;
	public String des;
	public long size;
	public String disable;
}
