// Stand-in for the pelmelix measurement SDK's DataTransmissionManager, which is not served; the idle
// mode receiver only refers to the class.
package com.pelmelix.m2sdk.data_transmission

internal class DataTransmissionManager
