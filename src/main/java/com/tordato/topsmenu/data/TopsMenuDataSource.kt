/*
 * A single-method sink through which consent decisions reach TopsMenu.
 */
package com.tordato.topsmenu.data

interface TopsMenuDataSource {
	fun changeConsent(
		init: Boolean,
		hasLocationConsent: Boolean,
		hasToChangeConsent: Boolean,
		disableEq: Boolean,
	)
}
