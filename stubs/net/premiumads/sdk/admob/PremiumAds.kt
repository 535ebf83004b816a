// Stand-in for the PremiumAds AdMob custom-event adapters: the classes that network extras are keyed by.
package net.premiumads.sdk.admob

class PremiumBannerAd

class PremiumInterstitialAd
