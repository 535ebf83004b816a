package com.garlano.ituner.media.service2.dependencies.metadata

import com.garlano.mytuner.dataprovider.api.APIResponse
import java.util.Date

/** The content server's now-playing answer for a radio (null when it sent none) and when it was asked. */
class RxServerMetadataResult(val apiMetadata: APIResponse.RadioMetadata?, val requestDate: Date)
