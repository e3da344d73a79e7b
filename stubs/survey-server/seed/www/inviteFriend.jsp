<html><head><meta charset="utf-8"><title>邀请好友</title></head><body><h3>邀请好友加入答题吧</h3><p>注册时填写邀请人的邀请码。</p></body></html>
