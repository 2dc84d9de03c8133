package com.norvino.smartboxbeneficiary.extensions.models.api
