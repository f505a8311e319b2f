package com.gz1918.gamecp.home_page.trend
