<html><head><meta charset="utf-8"><title>會員條款</title></head><body><h3>會員條款</h3><p>登記成為會員即表示同意使用條款。</p></body></html>
