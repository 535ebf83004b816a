// Stand-in for Amazon Publisher Services' AdMob adapter: the class that its network extras are keyed by.
package com.amazon.admob_adapter

class APSAdMobCustomEvent
