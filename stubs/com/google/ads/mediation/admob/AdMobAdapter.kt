// Stand-in for Google Mobile Ads' AdMob adapter class, which network extras are keyed by.
package com.google.ads.mediation.admob

class AdMobAdapter
