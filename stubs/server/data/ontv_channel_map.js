{
 "name": "ONTV",
 "id": "ontv",
 "skin": "dark",
 "subSection": [
  {
   "name": "財經新聞",
   "id": "101",
   "isNicam": "0"
  },
  {
   "name": "投資專題",
   "id": "102",
   "isNicam": "0"
  }
 ]
}