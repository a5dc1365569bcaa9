{"columns": [
  {"columnId": 301, "columnName": "我的消息", "columnStyle": "301"},
  {"columnId": 302, "columnName": "我的收藏", "columnStyle": "302"},
  {"columnId": 303, "columnName": "我的评论", "columnStyle": "303"},
  {"columnId": 1000004, "columnName": "阅读历史", "columnStyle": "1000004"},
  {"columnId": 309, "columnName": "我的关注", "columnStyle": "309"},
  {"columnId": 311, "columnName": "我的问政", "columnStyle": "311"},
  {"columnId": 314, "columnName": "我的活动", "columnStyle": "314"},
  {"columnId": 310, "columnName": "我的问答", "columnStyle": "310"},
  {"columnId": 308, "columnName": "离线下载", "columnStyle": "308"},
  {"columnId": 307, "columnName": "意见反馈", "columnStyle": "307"},
  {"columnId": 316, "columnName": "关于我们", "columnStyle": "316"},
  {"columnId": 305, "columnName": "扫一扫", "columnStyle": "305"},
  {"columnId": 9999, "columnName": "邀请好友", "columnStyle": "9999"},
  {"columnId": 306, "columnName": "设置", "columnStyle": "306"}
]}
