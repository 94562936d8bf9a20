{
 "recordCellAdvert": {
  "sponsorName": "例子證券",
  "sponsorTextColor": "#FFFFFF",
  "sponsorBGColor": "#1F5FA8",
  "advert1TextColor": "#1F1F1F",
  "advert1BGColor": "#F2F2F2",
  "advert2TextColor": "#1F1F1F",
  "advert2BGColor": "#E6E6E6",
  "advertSeparateColor": "#CCCCCC",
  "recordCellBorderColor": "#BBBBBB",
  "adClick": "{{BASE}}ad/track.php?name=record_click",
  "showCellAdvert": true,
  "inAppLanding": true,
  "main": {
   "warrantLanding": "{{BASE}}ad/landing.html?from=record_main_warrant",
   "cbbcLanding": "{{BASE}}ad/landing.html?from=record_main_cbbc",
   "tracking": "{{BASE}}ad/track.php?name=record_main"
  },
  "record": {
   "warrantLanding": "{{BASE}}ad/landing.html?from=record_warrant",
   "cbbcLanding": "{{BASE}}ad/landing.html?from=record_cbbc",
   "tracking": "{{BASE}}ad/track.php?name=record"
  }
 },
 "radarCellAdvert": {
  "sponsorName": "例子證券",
  "sponsorTextColor": "#FFFFFF",
  "sponsorBGColor": "#1F5FA8",
  "advert1TextColor": "#1F1F1F",
  "advert1BGColor": "#F2F2F2",
  "advert2TextColor": "#1F1F1F",
  "advert2BGColor": "#E6E6E6",
  "advertSeparateColor": "#CCCCCC",
  "recordCellBorderColor": "#BBBBBB",
  "adClick": "{{BASE}}ad/track.php?name=radar_click",
  "showCellAdvert": true,
  "inAppLanding": true,
  "warrantLanding": "{{BASE}}ad/landing.html?from=radar_warrant",
  "warrantTracking": "{{BASE}}ad/track.php?name=radar_warrant",
  "cbbcLanding": "{{BASE}}ad/landing.html?from=radar_cbbc",
  "cbbcTracking": "{{BASE}}ad/track.php?name=radar_cbbc",
  "inlineLanding": "{{BASE}}ad/landing.html?from=radar_inline",
  "inlineTracking": "{{BASE}}ad/track.php?name=radar_inline",
  "names": [
   "認購證",
   "牛證"
  ],
  "types": [
   "call",
   "bull"
  ],
  "callTextColor": "#2E8B57",
  "putTextColor": "#C0392B",
  "bullTextColor": "#2E8B57",
  "bearTextColor": "#C0392B",
  "inlineTextColor": "#8E44AD",
  "impressionTracking": "{{BASE}}ad/track.php?name=radar_impression"
 },
 "top20Advert": {
  "bnp": {
   "showInlineIcon": true,
   "inlineIconPath": "{{BASE}}img/ad/banner.png",
   "landingUrl": "{{BASE}}ad/landing.html?from=top20_bnp"
  }
 },
 "searchStockAdvert": {
  "showCellAdvert": true,
  "warrantLanding": "{{BASE}}ad/landing.html?from=search_warrant",
  "cbbcLanding": "{{BASE}}ad/landing.html?from=search_cbbc",
  "tracking": "{{BASE}}ad/track.php?name=search",
  "impressionTracking": "{{BASE}}ad/track.php?name=search_impression"
 },
 "ubsAdvert": {
  "sponsorName": "例子銀行",
  "sponsorTextColor": "#FFFFFF",
  "sponsorBGColor": "#C0392B",
  "advertStockCodeColor": "#1F5FA8",
  "advertStockTextColor": "#1F1F1F",
  "advertBGColor": "#F7F7F7",
  "advertSeparateColor": "#CCCCCC",
  "showCellAdvert": true,
  "inAppLanding": true,
  "warrantLanding": "{{BASE}}ad/landing.html?from=ubs_warrant",
  "warrantTracking": "{{BASE}}ad/track.php?name=ubs_warrant",
  "cbbcLanding": "{{BASE}}ad/landing.html?from=ubs_cbbc",
  "cbbcTracking": "{{BASE}}ad/track.php?name=ubs_cbbc",
  "callTextColor": "#2E8B57",
  "putTextColor": "#C0392B",
  "bullTextColor": "#2E8B57",
  "bearTextColor": "#C0392B",
  "impressionTracking": "{{BASE}}ad/track.php?name=ubs_impression"
 }
}