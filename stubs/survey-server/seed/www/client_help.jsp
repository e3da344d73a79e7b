<html><head><meta charset="utf-8"><title>帮助</title></head><body><h3>帮助</h3><p>登录后在首页选择问卷作答，提交后获得积分。</p></body></html>
