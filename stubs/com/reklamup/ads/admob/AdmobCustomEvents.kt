// Stand-in for the Reklamup AdMob custom-event adapters: the classes that network extras are keyed by.
package com.reklamup.ads.admob

class AdmobCustomEventBanner

class AdmobCustomEventInterstitial
