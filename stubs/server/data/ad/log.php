logged
