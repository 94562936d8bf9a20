{
 "remote_setting": {
  "version_checking": {
   "version_number": "94",
   "msg": "有新版本可供更新。",
   "link": "com.zentetec.on",
   "force_update": "false"
  },
  "auto_logout_timeout": "30",
  "auto_refresh_index_interval": "15",
  "transpage_timeout": "5",
  "content_link2localbrowser": false,
  "disclaimer_checking": {
   "version_number": "1"
  },
  "push_setting": {
   "awsEnable": true,
   "parseEnable": false,
   "retryTime_regEndpoint": 3,
   "retryDuration_regEndpoint": 5,
   "retryTime": 3,
   "retryDuration": 5,
   "validSuffic": "m18",
   "versionSendTime": 7,
   "maxNumOfNotificationId": 20
  },
  "newsConfig": {
   "m3u8cutoff": "20240316",
   "msVideoControlDuration": 3000
  },
  "adConfig": {
   "defInvType": "admob",
   "tpCloseBtnDuration": 5,
   "tpInvMaxItemCnt": 10,
   "tpIntInitItemNum": 3,
   "tpHardwareAcc": true,
   "otherHardwareAcc": true,
   "itvc_timeout": 3000,
   "itvc_in_separate": 1,
   "flipAdInvMaxItemCnt": 10,
   "flipAdIntInitItemNum": 1,
   "flipAdSeparateNews": 3,
   "adZone": {
    "app_launch": "1768",
    "backup_lrec": "3234",
    "backup_bottom_banner": "1806",
    "backup_interstitial": "2175",
    "push_top_banner": "3446",
    "push_botm_banner": "265",
    "push_article_lrec": "3232",
    "news_content_top_banner": "3414",
    "news_content_bottom_banner": "253",
    "search_stock_bottom_banner": "3445"
   },
   "bottomBannerConfig": {
    "paddingLeft": "0",
    "paddingRight": "0",
    "paddingTop": "0",
    "paddingBottom": "0"
   },
   "showGoogleUMPDialog": false
  },
  "footerType": {
   "type": [
    {
     "left": "更新時間：(time)",
     "right": "資料來源：例子交易所（延遲最少15分鐘）"
    },
    {
     "left": "更新時間：(time)",
     "right": "資料來源：例子交易所"
    },
    {
     "left": "更新日期：(time)",
     "right": "資料只供參考"
    },
    {
     "left": "更新時間：(time)",
     "right": "資料來源：例子金融"
    },
    {
     "left": "更新時間：(time)",
     "right": "資料來源：例子交易所"
    },
    {
     "left": "更新時間：(time)",
     "right": "資料來源：例子交易所"
    },
    {
     "left": "更新時間：(time)",
     "right": "資料來源：例子交易所"
    },
    {
     "left": "更新時間：(time)",
     "right": "美國預託證券價格延遲最少15分鐘"
    },
    {
     "left": "更新時間：2024/03/15 16:08",
     "right": "資料來源：例子交易所"
    },
    {
     "left": "以上資料只供參考，投資涉及風險。",
     "right": ""
    }
   ]
  },
  "MappingSzShStock": {
   "szMap": [
    "0",
    "3"
   ],
   "shMap": [
    "60"
   ]
  }
 }
}