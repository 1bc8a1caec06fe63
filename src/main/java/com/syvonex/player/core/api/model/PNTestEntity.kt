package com.syvonex.player.core.api.model

/**
 * Response of the test push request; nothing in it is read.
 */
class PNTestEntity
