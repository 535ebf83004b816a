// Stand-in for the AppLovin AdMob mediation adapter: the class that its network extras are keyed by.
package com.applovin.mediation

class ApplovinAdapter
