// Stand-in for the AdMob mediation adapter class, used only as the key of the non-personalized extras.
package com.google.ads.mediation.admob

class AdMobAdapter
