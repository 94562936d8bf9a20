/*
 * Declares the app's custom C2D_MESSAGE permission name as a constant.
 */
package com.zentetec.on;

public final class Manifest {
	public final static class permission {
	
		public static final String C2D_MESSAGE = "com.zentetec.on.permission.C2D_MESSAGE";
	
	}

}
