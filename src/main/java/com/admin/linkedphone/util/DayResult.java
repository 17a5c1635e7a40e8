package com.admin.linkedphone.util;

public class DayResult {
}
