package com.fenrorio.citruslibrary;

public final class R
{
	public static final class string
	{
		public static final int app_name = 0x7f07008d;
	}

	public static final class drawable
	{
		public static final int amex = 0x7f02005e;
		public static final int dinerclub = 0x7f020100;
		public static final int discover = 0x7f020102;
		public static final int jcb = 0x7f0201e4;
		public static final int maestro = 0x7f0201fa;
		public static final int mcrd = 0x7f0201ff;
		public static final int visa = 0x7f0202c4;
	}
}
