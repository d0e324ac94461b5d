package com.pelralia.ns.compose
