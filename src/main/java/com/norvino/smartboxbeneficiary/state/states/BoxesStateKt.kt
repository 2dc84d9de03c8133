package com.norvino.smartboxbeneficiary.state.states
