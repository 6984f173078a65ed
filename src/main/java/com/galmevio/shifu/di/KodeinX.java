package com.galmevio.shifu.di;

import com.github.salomonbrys.kodein.Kodein;

/**
 * Holds the app's Kodein container; App fills it at start.
 */
public final class KodeinX {
	public static Kodein kodein;

	private KodeinX(){}
}
