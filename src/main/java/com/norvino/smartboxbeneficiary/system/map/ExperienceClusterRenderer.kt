package com.norvino.smartboxbeneficiary.system.map
