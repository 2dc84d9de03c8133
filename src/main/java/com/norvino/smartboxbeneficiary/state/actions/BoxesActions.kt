package com.norvino.smartboxbeneficiary.state.actions
