/*
 * The two ways the lists can show their items.
 */
package com.tordato.countryradios.screens.common.listingtype

enum class ListingType { GRID, LIST }
