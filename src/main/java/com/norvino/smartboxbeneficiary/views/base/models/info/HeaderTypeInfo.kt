package com.norvino.smartboxbeneficiary.views.base.models.info

import com.norvino.smartboxbeneficiary.views.base.utils.HeaderType

/**
 * Row that belongs to the group of headerType; subclasses keep their own headerIndex.
 */
abstract class HeaderTypeInfo(val headerType: HeaderType) : Info
