/*
 * Subclasses GenericApp and sets its pPage to a new MainPage.
 */
package com.dorrenix.smartbunny.blindduel;

import com.dorrenix.smartbunny._gamebase.GenericApp;

public class App extends GenericApp {


	public App() {
		super();

		pPage = new MainPage(this);
	}
}
