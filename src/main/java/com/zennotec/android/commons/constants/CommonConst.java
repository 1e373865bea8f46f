/*
 * Shared string keys for login properties (username, password, auto-login flag, scope) and the
 * colon, comma and semicolon separators.
 */
package com.zennotec.android.commons.constants;

public abstract interface CommonConst {

	public static final String PROP_USERNAME = "username";
	public static final String PROP_PASSWORD = "password";
	public static final String PROP_AUTO_LOGIN = "isAutoLogin";
	public static final String PROP_SCOPE = "login_scope";

	public static final String CONST_VALUE_COLON = ":";
	public static final String CONST_VALUE_SEPARATOR = ",";
	public static final String CONST_VALUE_SEMICOLON = ";";

}
