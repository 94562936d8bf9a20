tracked
