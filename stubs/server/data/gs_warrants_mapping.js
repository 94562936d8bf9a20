[
 {
  "id": "HSI",
  "result": [
   {
    "code": "12345",
    "name": "騰訊摩通購A",
    "type": "call"
   },
   {
    "code": "67890",
    "name": "匯豐法興牛B",
    "type": "bull"
   }
  ]
 },
 {
  "id": "00700",
  "result": [
   {
    "code": "12345",
    "name": "騰訊摩通購A",
    "type": "call"
   }
  ]
 },
 {
  "id": "00005",
  "result": [
   {
    "code": "67890",
    "name": "匯豐法興牛B",
    "type": "bull"
   }
  ]
 }
]