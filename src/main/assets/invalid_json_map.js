{
 "errorText": [
  "﻿"
 ]
}