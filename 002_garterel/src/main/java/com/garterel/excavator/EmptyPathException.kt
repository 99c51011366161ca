package com.garterel.excavator

/**
 * JSON Pointer path is empty
 */
class EmptyPathException : Exception("No elements in JSON path!")
