<html><head><meta charset="utf-8"><title>赚积分</title></head><body><h3>如何获得积分</h3><p>每日签到获得5积分；完成问卷获得问卷对应的积分。</p></body></html>
